package fun.scop

/** Root of the encoder's own errors; the launchers report it as UNSUPPORTED. */
class ScopException(msg: String) extends Exception(msg)
