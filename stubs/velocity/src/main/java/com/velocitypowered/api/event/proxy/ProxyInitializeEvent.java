// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.event.proxy;

public final class ProxyInitializeEvent {
}
