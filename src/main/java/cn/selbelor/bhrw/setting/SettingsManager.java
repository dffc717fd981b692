package cn.selbelor.bhrw.setting;

/**
 * The type of the settings field of the navigation drawer, which nothing assigns yet.
 */
public class SettingsManager {
}
