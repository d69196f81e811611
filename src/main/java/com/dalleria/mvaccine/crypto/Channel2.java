/*
 * Declares no methods, so implementing it adds a type and nothing else.
 */
package com.dalleria.mvaccine.crypto;

public interface Channel2 {
}
