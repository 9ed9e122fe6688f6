/*
 * Base helper whose CanRate always returns true; SdkHelper does not override it.
 */
package org;

public class SdkHelperBase {

    public boolean CanRate(){
        return true;
    }
}
