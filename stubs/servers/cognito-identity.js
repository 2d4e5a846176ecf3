// Stands in for Amazon Cognito Identity (federated identities): GetId and GetCredentialsForIdentity,
// the two calls of the AWS SDK's enhanced flow (CognitoCachingCredentialsProvider). A signed-in user's
// id token (from the cognito-local user pool, RS256, checked against its public key) always maps to the
// same identity id; a guest without logins gets a new unauthenticated id. Exports createIdentity(opts).
'use strict';

const crypto = require('crypto');
const poolKey = crypto.createPublicKey({ key: require('cognito-local/lib/keys/cognitoLocal.public.json').jwk, format: 'jwk' });

class IdentityError extends Error {
  constructor(type, message) { super(message); this.type = type; }
}

function b64json(part) {
  return JSON.parse(Buffer.from(part, 'base64url').toString('utf8'));
}

// Login key "cognito-idp.<region>.amazonaws.com/<poolId>", value the pool's id token.
function userOf(provider, token) {
  const parts = String(token).split('.');
  if (parts.length !== 3) throw new IdentityError('NotAuthorizedException', 'Invalid login token.');
  const ok = crypto.verify('RSA-SHA256', Buffer.from(parts[0] + '.' + parts[1]), poolKey, Buffer.from(parts[2], 'base64url'));
  if (!ok) throw new IdentityError('NotAuthorizedException', 'Invalid login token. Signature mismatch.');
  const claims = b64json(parts[1]);
  const poolId = provider.split('/').pop();
  if (!String(claims.iss || '').endsWith('/' + poolId)) throw new IdentityError('NotAuthorizedException', 'Token is not from a supported provider of this identity pool.');
  if (claims.exp && claims.exp * 1000 < Date.now()) throw new IdentityError('NotAuthorizedException', 'Invalid login token. Token expired.');
  return poolId + ':' + claims.sub;
}

function createIdentity({ region = 'us-east-1', poolId, onCredentials = () => {} } = {}) {
  const identities = new Map(); // identity id -> user key, or null for a guest

  function stableId(user) {
    const h = crypto.createHash('sha256').update(user).digest('hex');
    return `${region}:${h.slice(0, 8)}-${h.slice(8, 12)}-${h.slice(12, 16)}-${h.slice(16, 20)}-${h.slice(20, 32)}`;
  }

  function loginsUser(logins) {
    const entries = Object.entries(logins || {});
    return entries.length ? userOf(entries[0][0], entries[0][1]) : null;
  }

  const targets = {
    GetId(body) {
      if (!body.IdentityPoolId || (poolId && body.IdentityPoolId !== poolId)) {
        throw new IdentityError('ResourceNotFoundException', 'IdentityPool \'' + body.IdentityPoolId + '\' not found.');
      }
      const user = loginsUser(body.Logins);
      const id = user ? stableId(user) : `${region}:${crypto.randomUUID()}`;
      identities.set(id, user);
      return { IdentityId: id };
    },
    GetCredentialsForIdentity(body) {
      if (!identities.has(body.IdentityId)) throw new IdentityError('ResourceNotFoundException', 'Identity not found.');
      const owner = identities.get(body.IdentityId);
      const user = loginsUser(body.Logins);
      if (owner && user !== owner) throw new IdentityError('NotAuthorizedException', 'Logins do not match the identity.');
      // a guest who signs in is answered with the user's own identity id, which the SDK then caches
      const identityId = user ? stableId(user) : body.IdentityId;
      identities.set(identityId, user);
      const accessKeyId = 'ASIA' + crypto.randomBytes(8).toString('hex').toUpperCase();
      const secretKey = crypto.randomBytes(20).toString('base64');
      onCredentials(accessKeyId, secretKey, identityId);
      return {
        IdentityId: identityId,
        Credentials: {
          AccessKeyId: accessKeyId, SecretKey: secretKey,
          SessionToken: crypto.randomBytes(32).toString('base64'),
          Expiration: Math.floor(Date.now() / 1000) + 3600,
        },
      };
    },
  };

  return function handler(req, res) {
    const parts = [];
    req.on('data', (c) => parts.push(c));
    req.on('end', () => {
      const target = String(req.headers['x-amz-target'] || '').split('.')[1];
      let status = 200;
      let out;
      try {
        if (!targets[target]) throw new IdentityError('UnknownOperationException', 'Not handled by the stand-in: ' + target);
        out = targets[target](JSON.parse(Buffer.concat(parts).toString('utf8') || '{}'));
      } catch (e) {
        status = 400;
        out = { __type: e.type || 'InvalidParameterException', message: e.message };
      }
      res.writeHead(status, { 'Content-Type': 'application/x-amz-json-1.1' });
      res.end(JSON.stringify(out));
    });
  };
}

module.exports = { createIdentity };
