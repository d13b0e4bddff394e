/*
 * Interface with no members, so implementing it adds no methods to a class.
 */
package common;

public interface ScannerHost {
}
