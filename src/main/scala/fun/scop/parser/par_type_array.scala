package fun.scop.parser

/**
 * Recursive par_type case pairing an element par_type with an index_set; since parType may itself
 * be a par_type_array, arrays can nest.
 */
case class par_type_array(parType: par_type, size: index_set) extends par_type
