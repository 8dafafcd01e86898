/*
 * Lets an Int literal stand wherever a Term is expected, by wrapping it in Num.
 */
package fun.scop

package object csp {
  implicit def int2term(n: Int): Term = Num(n)
}
