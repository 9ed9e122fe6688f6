/*
 * Default ad helper that reports no video; ADHelper overrides HasVedio.
 */
package org;

public class ADHelperBase {
    public boolean HasVedio(){
        return false;
    }

}
