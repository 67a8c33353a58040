package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type (no registry serves Fabric): one part that Fabric.with starts.
 */
public abstract class Kit {
}
