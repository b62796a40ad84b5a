package com.jaldevio.cough;

import android.app.Application;

/**
 * The application's base. Push registration is a service that is not rebuilt here, so it is a plain
 * Application.
 */
public class AirBopApplication extends Application
{
}
