/*
 * Console logger that prefixes each message with "c" and the whole seconds of wall-clock and
 * thread CPU time elapsed since the object was initialized, filtered by a mutable verbosity level.
 * mark builds a progress trail of elapsed wall-clock seconds, closed by done or interrupted with
 * the last task name; interrupted also prints the trail, an "s UNKNOWN" status and the end banner.
 */
package fun.scop.launcher

import java.lang.management.{ ManagementFactory, MemoryMXBean }
import java.net.InetAddress
import java.util.Calendar
import java.util.concurrent.TimeUnit

object Logger {
  private[this] final val MEGA = 1048576

  val threadMXBean = ManagementFactory.getThreadMXBean
  /**
   * Baseline for the thread that first initializes Logger; currentTime subtracts it from the
   * calling thread's CPU time, so the CPU figure matches only on that thread.
   */
  val initCpuTime = threadMXBean.getCurrentThreadCpuTime
  val initRealTime = System.currentTimeMillis()

  /**
   * info needs 1, fine 2, debugMessage 3, finest 4; at 0, set by silent, only error and always
   * print.
   */
  var verboseLevel = 2

  var isDebugMode = true
  var cspshow = false

  var progressCPU: IndexedSeq[String] = IndexedSeq.empty
  var lastTask = "Nothing"

  def mark(task: String): Unit = {
    // Records the first tuple element, which is wall-clock seconds.
    progressCPU :+= currentTime._1.toString
    lastTask = task
  }

  def done: Unit = progressCPU :+= "STOP-AFTER(" + lastTask + ")"

  def interrupted: Unit = {
    // Pads the trail to six entries; after two marks, four "TO" entries are added before the stop
    // marker.
    while (progressCPU.size < 6)
      progressCPU :+= "TO"

    progressCPU :+= "STOP-AFTER(" + lastTask + ")"

    Logger.info(progressCPU.mkString(","))
    println("s UNKNOWN")

    end
  }

  def currentTime: (Long, Long) = {
    val cpu = threadMXBean.getCurrentThreadCpuTime - initCpuTime
    val real = System.currentTimeMillis() - initRealTime
    // Both conversions truncate, so 1999 ms gives 1.
    val realSEC = TimeUnit.MILLISECONDS.toSeconds(real)
    val cpuSEC = TimeUnit.NANOSECONDS.toSeconds(cpu)
    (realSEC, cpuSEC)
  }

  def error(message: String): Unit = {
    val (real, cpu) = currentTime
    println(s"c ($real,$cpu) $message")
  }

  def always(message: String): Unit = {
    val (real, cpu) = currentTime
    println(s"c ($real,$cpu) $message")
  }

  def info(message: String): Unit = {
    if (verboseLevel >= 1) {
      val (real, cpu) = currentTime
      println(s"c ($real,$cpu) $message")
    }
  }

  def fine(message: String): Unit = {
    if (verboseLevel >= 2) {
      val (real, cpu) = currentTime
      println(s"c ($real,$cpu) $message")
    }
  }

  def finest(message: String): Unit = {
    if (verboseLevel >= 4) {
      val (real, cpu) = currentTime
      println(s"c ($real,$cpu) $message")
    }
  }

  def debugMessage(message: String): Unit = {
    if (verboseLevel >= 3) {
      val (real, cpu) = currentTime
      println(s"c ($real,$cpu) $message")
    }
  }

  def silent: Unit = {
    verboseLevel = 0
    isDebugMode = false
  }

  def start: Unit = {
    val date = Calendar.getInstance().getTime
    val pid = ManagementFactory.getRuntimeMXBean.getName.split("@").head
    val ia = InetAddress.getLocalHost
    val ip = ia.getHostAddress
    val host = ia.getHostName

    println("c BEGIN-Prog: " + date)
    println("c PID: " + pid)
    println("c IP: " + ip)
    println("c HOST: " + host)
  }

  def end: Unit = {
    val date = Calendar.getInstance().getTime
    println("c END-Prog: " + date)
  }

  def memStatus: Unit = {
    val mbean: MemoryMXBean = ManagementFactory.getMemoryMXBean

    val heapUsage = mbean.getHeapMemoryUsage
    // Integer division truncates to whole MiB; an undefined max of -1 becomes 0.
    val heapUsed = heapUsage.getUsed() / MEGA
    val heapMax = heapUsage.getMax() / MEGA

    val nonHeapUsage = mbean.getNonHeapMemoryUsage
    val nonHeapUsed = nonHeapUsage.getUsed() / MEGA
    val nonHeapMax = nonHeapUsage.getMax() / MEGA

    fine(s"Heap : ${heapUsed} MiB used (max ${heapMax} MiB), NonHeap : ${nonHeapUsed} MiB used (max ${nonHeapMax} MiB)")
  }

}
