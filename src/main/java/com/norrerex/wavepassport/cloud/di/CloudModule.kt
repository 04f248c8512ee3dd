/*
 * Hilt module that binds the CloudResultManager interface to SupabaseCloudResultManager in the
 * app-wide singleton component.
 */
package com.norrerex.wavepassport.cloud.di

import com.norrerex.wavepassport.cloud.CloudResultManager
import com.norrerex.wavepassport.cloud.SupabaseCloudResultManager

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class CloudModule {

    @Binds
    abstract fun bindCloudResultManager(impl: SupabaseCloudResultManager): CloudResultManager
}
