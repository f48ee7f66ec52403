package com.lannotro.dls7;

/**
 * Declares no fields or methods and holds no state.
 */
public final class LocalObjectives$$ExternalSyntheticBackport0 {}
