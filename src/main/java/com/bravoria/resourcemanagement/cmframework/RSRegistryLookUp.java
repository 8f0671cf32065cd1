/*
 * Answers the registry queries made by ProviderMgr.findSCCProviders and by main, returning the
 * same values whatever the arguments for every lookup except the native getIntValue. getValue
 * returns ClearCase for any key and getValueNames returns two names, so a scan reads the install
 * list, resolves each name to a key and reads the name and library under that key. That scan sees
 * two ClearCase providers whose library is also ClearCase. Every lookup declares Throwable, so
 * callers catch broadly.
 */
package com.bravoria.resourcemanagement.cmframework;

/**
 * Registry access service. Apart from getIntValue, which is native,
 * the lookups return fixed values instead of reading the registry.
 */
public class RSRegistryLookUp
{
        /**
         * Returns the number of sub-keys under subKeyName; always 1.
         */
        public static int getKeyCount(String rootKey, String subKeyName) throws Throwable {
                int i = 1;
                return i;
        }

        /**
         * Returns the names of the sub-keys of subKeyName; always "1" and "2".
         */
        public static String[] getKeyNames(String rootKey, String subKeyName) throws Throwable {
                String keyName1 = "1";
                String keyName2 = "2";
                String[] keys = {keyName1, keyName2};
                return keys;
        }

        /**
        * Returns the value for valueName in subKeyName; always "ClearCase".
        */
        public static String getValue(String rootKey, String subKeyName, String valueName) throws Throwable {
                // The result is never null or empty, so findSCCProviders always passes its
                // default-provider check and its ClearCase name test.
                String keyValue = "ClearCase";
                return keyValue;
        }

        /**
         * The only lookup not answered in Java; calling it needs a loaded native library that
         * implements it, otherwise the JVM throws UnsatisfiedLinkError.
         */
        public static native int getIntValue(String rootKey, String subKeyName, String valueName) throws Throwable;

        /**
         * Returns the number of values under subKeyName; always 1.
         */
        public static int getValueCount(String rootKey, String subKeyName) throws Throwable {
                int i = 1;
                return i;
        }

        /**
         * Returns the names of the values of subKeyName; always two "ClearCase" entries.
         */
        public static String[] getValueNames(String rootKey, String subKeyName) throws Throwable {
                // Two entries, so findSCCProviders loops twice and registers two providers.
                String keyValue1 = "ClearCase";
                String keyValue2 = "ClearCase";
                String[] keys = {keyValue1, keyValue2};
                return keys;
        }

        private static void initIDs() throws Throwable {
        }



        /**
         * Walks the same registry paths as findSCCProviders and prints each result instead of
         * building ProviderInfo objects.
         */
        public static void main(String[] args) {

        String SCC_REGPROV_LOCATION = "Software\\SourceCodeControlProvider";
        String SCC_INSTALLLIST      = "Software\\SourceCodeControlProvider\\InstalledSCCProviders";
        String SCC_REGPROV_KEY  = "ProviderRegKey";
        String  SCC_PROV_DLL  ="SCCServerPath";
        String  SCC_PROV_NAME ="SCCServerName";
        String ROOT_KEY  = "HKEY_LOCAL_MACHINE";

                try
                {
            // Prints 1 for the value count and 1 for the key count, then ClearCase as the default
            // provider.
            int count = RSRegistryLookUp.getValueCount(ROOT_KEY, SCC_REGPROV_LOCATION);
                    System.out.println( new StringBuffer("Value Count is: ").append(count).toString() );
                    count = RSRegistryLookUp.getKeyCount(ROOT_KEY, SCC_REGPROV_LOCATION);
                    System.out.println( new StringBuffer("Key Count is: ").append(count).toString() );
                    String defaultProvider = RSRegistryLookUp.getValue(ROOT_KEY, SCC_REGPROV_LOCATION, SCC_REGPROV_KEY);
            System.out.println( new StringBuffer("DefaultProvider is: ").append(defaultProvider).toString() );
                    String[] listOfNames = RSRegistryLookUp.getValueNames(ROOT_KEY, SCC_INSTALLLIST);
            System.out.println( new StringBuffer("ValueNames count is: ").append(listOfNames.length).toString() );

                    // For each of the two names, the key looked up is ClearCase, and the name and
                    // library read under that key are ClearCase too.
                    for (int i=0; i < listOfNames.length; i++)
                    {
               System.out.println( new StringBuffer("ValueName of ")
                                     .append( i )
                                     .append(" is ")
                                     .append(listOfNames[i]).toString() );
                       String key = RSRegistryLookUp.getValue(ROOT_KEY, SCC_INSTALLLIST, listOfNames[i]);
               System.out.println( new StringBuffer("\tValue of ")
                                     .append( listOfNames[i] )
                                     .append( " is ")
                                     .append( key).toString() );

                           String name = RSRegistryLookUp.getValue(ROOT_KEY, key, SCC_PROV_NAME);
               System.out.println( new StringBuffer("\tValue of ")
                                     .append( SCC_PROV_NAME )
                                     .append( " is ")
                                     .append( name).toString() );
                           String library = RSRegistryLookUp.getValue(ROOT_KEY, key, SCC_PROV_DLL);
               System.out.println( new StringBuffer("\tValue of ")
                                     .append( SCC_PROV_DLL )
                                     .append( " is ")
                                     .append( library ).toString() );
                       }
                }
                catch (Throwable e)
                {
               // Any Throwable from a lookup ends the walk and its stack trace is printed; nothing
               // is rethrown.
               e.printStackTrace();
            }
        }
}
