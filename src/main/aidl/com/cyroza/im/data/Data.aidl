package com.cyroza.im.data;

parcelable Data;
