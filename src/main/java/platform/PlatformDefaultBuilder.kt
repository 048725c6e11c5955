/*
 * Marker types without members. Only an instance's class tells the two platforms apart.
 */
package platform

/**
 * The platform DefaultDateFormatBuilder chose: Android or a plain JVM.
 */
interface PlatformDefaultBuilder

class AndroidDefaultBuilder : PlatformDefaultBuilder

class JvmDefaultBuilder : PlatformDefaultBuilder
