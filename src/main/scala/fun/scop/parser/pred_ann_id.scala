package fun.scop.parser

/*
 * Helper classes to represent AST
 */
case class pred_ann_id(id :String) extends fzn_expr
