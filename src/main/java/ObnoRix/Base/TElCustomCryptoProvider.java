package ObnoRix.Base;

/** A source of cryptographic implementations; null selects the default (the JCA providers). */
public class TElCustomCryptoProvider extends TSBBaseObject
{
}
