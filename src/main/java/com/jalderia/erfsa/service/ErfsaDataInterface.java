package com.jalderia.erfsa.service;

import com.jalderia.fabgui.webgui.service.LocalService;

/**
 * Defines Service for the plugin
 */
public interface ErfsaDataInterface extends LocalService {
}
