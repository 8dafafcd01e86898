package fun.scop.translator

import fun.scop.csp._
import fun.scop.launcher.opParams

case object transAllDifferent {
  val basicR = "alldiff-basic-(.*)".r
  val posR = "alldiff-position-(.*)".r
  val posR2 = "alldiff-position2-(.*)".r
  val posR3 = "alldiff-position3-(.*)".r
  val posR4 = "alldiff-position4-(.*)".r
  val posR5 = "alldiff-position5-(.*)".r
  val posR5old = "alldiff-position5old-(.*)".r
  def apply(gc: AllDifferent, toLSum: TranslatorOnLSum): Ctr = {
    opParams.extEncoding match {
      // The position encodings have no except values; the basic one below has.
      case Some(s) if gc.except.isEmpty => s match {
        case basicR(num) => basicAllDifferent(gc, toLSum, num)
        case posR(num) => positionAllDifferent4(gc, toLSum, num)
        case posR2(num) => positionAllDifferent4(gc, toLSum, num)
        case posR3(num) => positionAllDifferent4(gc, toLSum, num)
        case posR4(num) => positionAllDifferent4(gc, toLSum, num)
        // the first digit of the option is the size threshold above which position5 is used
        case posR5(num) => if (gc.list.size > num(0).toString.toInt) positionAllDifferent5(gc, toLSum, num) else positionAllDifferent4(gc, toLSum, "0101")
        // As with position5, only the first character is read as the size threshold (0 to 9); an
        // empty suffix or non-digit first character throws.
        case posR5old(num) => if (gc.list.size > num(0).toString.toInt) positionAllDifferent5(gc, toLSum, num) else positionAllDifferent4(gc, toLSum, "0101")
        // Any other option string falls back to position4 with parameters "1111".
        case _ => positionAllDifferent4(gc, toLSum, "1111")
      }
      // With no extEncoding option, or with except values, the basic encoding is called without a
      // parameter string.
      case _ => basicAllDifferent(gc, toLSum)
    }
  }
}
