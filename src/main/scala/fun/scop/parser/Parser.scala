package fun.scop.parser

import java.io.File
import fun.scop.csp.CSP

/**
 * Parser
 * 
 * generic trait for parsing any input to a CSP object
 */
trait CspParser {

  /**
   * parse file and return corresponding CSP object
   */
  def parse( file :File ) :CSP

}
