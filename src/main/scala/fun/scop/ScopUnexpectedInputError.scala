package fun.scop

/** An option or an input the encoder does not accept. */
class ScopUnexpectedInputError(msg: String) extends ScopException(msg)
