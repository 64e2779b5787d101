/*
 * Declares PendingRequest, a class with no fields or methods.
 */
package request

class PendingRequest
