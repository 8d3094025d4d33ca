/*
 * Declares an empty public final class with no members.
 */
package com.dravetor.GUI;

public final class GuiPlaceholder {}
