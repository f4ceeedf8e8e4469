/*
 * Empty package-private class with no members or behavior.
 */
package com.prirara.lib.ads.manager;

class EmptyStub {
}
