/*
 * Batch import for tax organizations that defaults to the override import type and locks
 * radiofield and radiofield2.
 */
package kd.bamp.bastax.formplugin.taxorg;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.plugin.impt.BatchImportPlugin;

public class TaxOrgImportPlugin  extends BatchImportPlugin{

    @Override
    public String getDefaultImportType() {
        return "override";
    }

    @Override
    public List<String> getDefaultLockUIs() {
        return Arrays.asList("radiofield","radiofield2");
    }

}
