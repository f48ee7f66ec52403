/*
 * Declares a public subclass of b_2 that adds no members of its own.
 */
package com.lannotro.dls7;

public class CustomFileProvider extends b.f.b.b_2 {}
