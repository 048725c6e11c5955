package exceptions

/**
 * Thrown by the exercise generator when no combination fits the configuration.
 */
class GenerationException : Exception()
