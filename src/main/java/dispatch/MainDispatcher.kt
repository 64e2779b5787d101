package dispatch

import java.util.logging.Logger

object MainDispatcher {
    private val logger = Logger.getLogger("pubsub")

    /** Sends the text to the log. */
    fun post(message: () -> String) {
        logger.info(message)
    }
}
