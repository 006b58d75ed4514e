/*
 * Holds no state or behaviour; constructing it does nothing beyond Object's defaults.
 */
package com.valrodor.uzenith.data.remote;

public class EmptyRepository {
}
