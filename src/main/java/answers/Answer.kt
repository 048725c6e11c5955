package answers

/**
 * A user's answer as the view sends it to an exercise service: a name, a note list or a list of
 * note groups.
 */
class Answer<out T>(val value: T)
