/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.hg.framework;

interface SocialGamingCallback {}
