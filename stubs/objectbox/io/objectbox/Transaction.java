// Replacement for ObjectBox on machines its native library is not served for (Linux Arm); see BoxStore.
// Each put runs alone under the store's lock, so a transaction carries nothing.
package io.objectbox;

public class Transaction {
}
