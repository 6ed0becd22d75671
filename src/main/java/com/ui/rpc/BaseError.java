package com.ui.rpc;

/**
 * Base of the library's errors.
 */
public abstract class BaseError extends RuntimeException {
}
