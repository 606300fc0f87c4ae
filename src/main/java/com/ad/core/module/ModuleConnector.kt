package com.ad.core.module

/**
 * [ModuleConnector] is implemented to create a custom module that extends listeners functionalities
 */


 interface ModuleConnector {

     /**
      * Called when the module receives an [AdBaseManagerForModules]
      *
      * @param adBaseManagerForModules: key ad scheduling object
      */
     fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules)

     /**
      * Module is waiting for an event
      *
      * @param event: the received event
      */
     fun onEventReceived(event: ModuleEvent)
    }
