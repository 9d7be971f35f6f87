package com.brivatia.hospital.hululibrary.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * The intent builder targets RecordService_.class, so this subclass, not RecordService, is the
 * component that gets started.
 */
public final class RecordService_
    extends RecordService
{


    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, RecordService_.class);
        }

    }

}
