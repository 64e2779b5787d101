/*
 * Declares ConnectFailedEvent, a class with no fields or methods.
 */
package events

class ConnectFailedEvent
