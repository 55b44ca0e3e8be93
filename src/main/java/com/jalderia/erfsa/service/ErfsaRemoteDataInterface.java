package com.jalderia.erfsa.service;

import com.jalderia.fabgui.webgui.service.RemoteService;

/**
 * Defines Service for the plugin
 */
public interface ErfsaRemoteDataInterface extends RemoteService {
}
