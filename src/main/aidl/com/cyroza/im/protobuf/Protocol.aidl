package com.cyroza.im.protobuf;

parcelable Protocol;
