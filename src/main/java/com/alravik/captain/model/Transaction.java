package com.alravik.captain.model;

/**
 * Has no fields, so deserializing into it keeps no JSON data.
 */
public class Transaction {

}
