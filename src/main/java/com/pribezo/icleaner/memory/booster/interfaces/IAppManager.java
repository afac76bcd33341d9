/*
 * Declares no methods; WidgetActivity declares a field of this type.
 */
package com.pribezo.icleaner.memory.booster.interfaces;

public interface IAppManager {
}
