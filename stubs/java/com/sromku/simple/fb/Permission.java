package com.sromku.simple.fb;

/**
 * Stand-in for Simple Facebook's permission type, which no registry serves.
 */
public enum Permission {
}
