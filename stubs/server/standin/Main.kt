// Stand-in of the app's backend (stubs/server): starts the stand-in server by hand.
// It is no AI and no payment processor.
package standin

/** Starts the stand-in server on the port given (default 18080) and waits until killed. */
fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 18080).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("stand-in server listening on ${server.url}")
    Thread.currentThread().join()
}
