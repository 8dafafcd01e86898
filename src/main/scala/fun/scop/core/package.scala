/*
 * Converts a Symbol implicitly into a new Var named by it.
 */
package fun.scop
import fun.scop.csp.Var

package object core{
  implicit def symbol2var(s:scala.Symbol):Var = new Var(s.name)
}
