// Replacement for ObjectBox on machines its native library is not served for (Linux Arm); see BoxStore.
package io.objectbox.annotation.apihint;

public @interface Internal {
}
