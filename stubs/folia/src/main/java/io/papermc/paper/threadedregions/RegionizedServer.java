// Stand-in for Folia's RegionizedServer, written for this project. Only its presence is probed:
// with this class on the class path the stand-in Bukkit server counts as a Folia server.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
}
