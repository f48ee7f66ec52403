/*
 * Declares a public subclass of androidx's FileProvider that adds no members of its own.
 */
package com.lannotro.dls7;

public class CustomFileProvider extends androidx.core.content.FileProvider {}
