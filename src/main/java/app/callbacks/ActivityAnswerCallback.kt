package app.callbacks

/**
 * Marks the exercise screens, which show the configuration/exit options menu.
 */
interface ActivityAnswerCallback
