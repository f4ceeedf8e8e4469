/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.prirara.lib.nads.unityads;

class UnityAdsPlaceholderB {
}
