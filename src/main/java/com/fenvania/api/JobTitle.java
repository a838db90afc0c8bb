package com.fenvania.api;

/** Title reached from a job level on */
public record JobTitle(int fromLevel, String shortName, String fullName) {
}
