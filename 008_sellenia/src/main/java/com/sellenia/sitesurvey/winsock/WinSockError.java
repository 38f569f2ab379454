/*
 * Names Winsock and getaddrinfo error codes, each with a readable message, so a numeric failure
 * returned by a native call can be shown as text. fromCode turns a code into a constant, and
 * toString joins the constant name with its message.
 */
package com.sellenia.sitesurvey.winsock;

public enum WinSockError
{
    EAI_AGAIN(11002L, "A temporary failure in name resolution occurred."),
    EAI_BADFLAGS(10022L, "An invalid value was provided for the ai_flags member of the hints parameter."),
    EAI_FAIL(11003L, "A nonrecoverable failure in name resolution occurred."),
    EAI_FAMILY(10047L, "The ai_family member of the hints parameter is not supported."),
    EAI_MEMORY(8L, "A memory allocation failure occurred."),
    EAI_NONAME(11001L, "The name does not resolve for the supplied parameters or the nodename and servname parameters were not provided."),
    EAI_SERVICE(10109L, "The servname parameter is not supported for the specified ai_socktype member of the hints parameter."),
    EAI_SOCKTYPE(10044L, "The ai_socktype member of the hints parameter is not supported."),
    WSASYSNOTREADY(10091L, "The underlying network subsystem is not ready for network communication."),
    WSAVERNOTSUPPORTED(10092L, "The version of Windows Sockets support requested is not provided by this particular Windows Sockets implementation."),
    WSAEINPROGRESS(10036L, "A blocking Windows Sockets 1.1 operation is in progress."),
    WSAEPROCLIM(10067L, "A limit on the number of tasks supported by the Windows Sockets implementation has been reached."),
    WSAEFAULT(10014L, "The lpWSAData parameter is not a valid pointer."),

    /**
     * Fallback for any code not listed; its empty message makes toString print just "UNKNOWN: ".
     */
    UNKNOWN(-1L, "");

    private final long code;
    private final String description;

    private WinSockError(long code, String description)
    {
        this.code = code;
        this.description = description;
    }

    /**
     * Linear scan over all constants. Unlike SocketType.fromCode it never throws and returns
     * UNKNOWN instead; for example, fromCode(10065L) gives UNKNOWN because that code has no entry
     * here.
     */
    public static WinSockError fromCode(long code)
    {
        for (WinSockError each : values())
        {
            if (each.code == code)
            {
                return each;
            }
        }
        return UNKNOWN;
    }

    /**
     * For example, EAI_AGAIN prints as "EAI_AGAIN: A temporary failure in name resolution
     * occurred."
     */
    @Override
    public String toString()
    {
        return super.toString() + ": " + description;
    }
}
