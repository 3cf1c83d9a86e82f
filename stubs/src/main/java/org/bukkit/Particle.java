// Stands in for the Bukkit API.
package org.bukkit;

public enum Particle { END_ROD }
