/*
 * Four logging severities, declared from least to most severe.
 */
package app.logging

enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
