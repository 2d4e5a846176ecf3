// Stands in for the app's backend AWS Lambda functions (the @LambdaFunction names in network/lambdas/interfaces),
// which can't be had here. Served through start.js's gateway as Lambda's Invoke API:
// POST /2015-03-31/functions/{name}/invocations[?Qualifier=..] with the request JSON; the reply is the result JSON.
// Every answer is computed from the DynamoDB tables (dynalite) the app writes through its mapper. A malformed
// request answers 200 with X-Amz-Function-Error: Unhandled (a function error); an unknown function or qualifier
// 404 ResourceNotFoundException. Paging: sessionId is the offset of the next page ("s<n>").
// Exports createLambda(dynamo), dynamo(target, body) -> Promise of the DynamoDB JSON reply.
'use strict';

class BadRequest extends Error {}
const need = (v, what) => { if (v === undefined || v === null || v === '') throw new BadRequest('missing ' + what); return v; };
const list = (v, what) => { if (!Array.isArray(v)) throw new BadRequest(what + ' must be a list'); return v; };

// DynamoDB JSON <-> plain values
function plain(a) {
  if ('S' in a) return a.S;
  if ('N' in a) return Number(a.N);
  if ('BOOL' in a) return a.BOOL;
  if ('NULL' in a) return null;
  if ('L' in a) return a.L.map(plain);
  if ('M' in a) return item(a.M);
  if ('SS' in a) return a.SS;
  if ('NS' in a) return a.NS.map(Number);
  return a.B || a.BS;
}
const item = (m) => Object.fromEntries(Object.entries(m || {}).map(([k, v]) => [k, plain(v)]));
const S = (s) => ({ S: String(s) });

function createLambda(dynamo) {
  async function scan(TableName) {
    const out = [];
    let ExclusiveStartKey;
    do {
      const r = await dynamo('Scan', { TableName, ExclusiveStartKey });
      out.push(...r.Items.map(item));
      ExclusiveStartKey = r.LastEvaluatedKey;
    } while (ExclusiveStartKey);
    return out;
  }
  async function query(TableName, IndexName, name, value) {
    const out = [];
    let ExclusiveStartKey;
    do {
      const r = await dynamo('Query', { TableName, IndexName, ExclusiveStartKey, KeyConditionExpression: '#k = :v',
        ExpressionAttributeNames: { '#k': name }, ExpressionAttributeValues: { ':v': S(value) } });
      out.push(...r.Items.map(item));
      ExclusiveStartKey = r.LastEvaluatedKey;
    } while (ExclusiveStartKey);
    return out;
  }
  async function batchGet(table, name, ids) {
    const out = [];
    const unique = [...new Set(ids.map(String))];
    for (let i = 0; i < unique.length; i += 100) {
      let keys = unique.slice(i, i + 100).map((id) => ({ [name]: S(id) }));
      while (keys && keys.length) {
        const r = await dynamo('BatchGetItem', { RequestItems: { [table]: { Keys: keys } } });
        out.push(...(r.Responses[table] || []).map(item));
        keys = r.UnprocessedKeys[table] && r.UnprocessedKeys[table].Keys;
      }
    }
    const byId = new Map(out.map((x) => [x[name], x]));
    return unique.map((id) => byId.get(id)).filter(Boolean); // in the order asked
  }
  const getItem = async (TableName, Key) => item((await dynamo('GetItem', { TableName, Key })).Item);
  const profiles = async () => new Map((await scan('prod_profiles')).map((u) => [u.identityId, u]));

  // media records as the app reads them: DDBVideo/DDBPhoto fields plus media_type (MediaItemJsonDeserializer)
  const tagged = (type) => (m) => ({ ...m, media_type: type });
  const videos = async () => (await scan('prod_videos')).map(tagged('video'));
  const photos = async () => (await scan('prod_photos')).map(tagged('photo'));
  // as a Media model (LambdaMediaJsonDeserializer): mediaType 0/1, display type as MediaMapper computes it from type
  const asModel = (m) => ({ ...m, mediaType: m.media_type === 'video' ? 0 : 1,
    mediaDisplayType: m.type === '0' ? 1 : m.type === '1' ? 0 : 2 });
  const groupsOf = (m) => (Array.isArray(m.groups) ? m.groups : []);
  const isPublic = (m) => groupsOf(m).includes('public');
  // the owner sees all of it; others what is public or shared with them (MediaPrivacyUtils)
  const visible = (caller) => (m) => (caller && m.identityId === caller) || isPublic(m) || (caller && groupsOf(m).includes(caller));
  const ready = (caller) => (m) => m.ready !== false || m.identityId === caller;
  const newest = (a, b) => (b.dateCreated || 0) - (a.dateCreated || 0);

  function page(all, sessionId, limit, extra) {
    const from = sessionId ? parseInt(String(sessionId).replace(/^s/, ''), 10) : 0;
    if (!(from >= 0)) throw new BadRequest('bad sessionId');
    const size = limit > 0 ? limit : 50;
    const medias = all.slice(from, from + size);
    const next = from + medias.length;
    return { result: { ...extra, found: all.length, page: Math.floor(from / size), sessionId: 's' + next,
      hasMore: next < all.length, medias } };
  }

  // Vu-Me_timeline / timeline: "public" is the point of vu (all public media); a user's timeline is
  // his own media and that of the users he follows, as far as the caller may see it. Newest first.
  async function timeline(ev) {
    const req = need(ev.request, 'request');
    const who = need(req.identityId || ev.callerId, 'request.identityId');
    const caller = ev.callerId;
    let all = (await videos()).concat(await photos());
    if (who === 'public') {
      all = all.filter((m) => isPublic(m) && m.ready !== false);
    } else {
      const users = new Set([who, ...(await query('prod_followers', undefined, 'followerId', who)).map((f) => f.followedId)]);
      all = all.filter((m) => users.has(m.identityId)).filter(visible(caller)).filter(ready(caller));
    }
    return page(all.sort(newest), req.sessionId, req.limit, { userId: who, myId: caller });
  }

  // Vu-Me_user_posts: one user's media (the caller's own when the request names nobody).
  async function userPosts(ev) {
    const caller = ev.callerId;
    const req = ev.request || {};
    const who = need(req.identityId || caller, 'identityId');
    const all = (await videos()).concat(await photos())
      .filter((m) => m.identityId === who).filter(visible(caller)).filter(ready(caller));
    return page(all.sort(newest), req.sessionId, req.limit, { userId: who, myId: caller });
  }

  const text = (v) => String(v == null ? '' : Array.isArray(v) ? v.join(' ') : v).toLowerCase();
  const words = (v) => text(v).split(/[^\p{L}\p{N}_]+/u).filter(Boolean);
  // the whole value or one of its words starts with the term
  const hasPrefix = (v, term) => !term || text(v).startsWith(term.toLowerCase()) || words(v).some((w) => w.startsWith(term.toLowerCase()));

  // photos-search / videos-search: action live | recent | description | username | identityId.
  const mediaSearch = (load) => async (ev) => {
    const caller = ev.callerId;
    const req = need(ev.request, 'request');
    let all = (await load()).filter(visible(caller)).filter(ready(caller));
    switch (need(req.action, 'request.action')) {
      case 'live': all = all.filter((m) => m.type === '0'); break;
      case 'recent': break;
      case 'description': all = all.filter((m) => hasPrefix(m.mediaDescription, req.description) || hasPrefix(m.title, req.description)); break;
      case 'username': all = all.filter((m) => hasPrefix(m.username, req.username)); break;
      case 'identityId': all = all.filter((m) => m.identityId === need(req.identityId, 'request.identityId')); break;
      default: throw new BadRequest('unknown action ' + req.action);
    }
    return page(all.sort(newest), undefined, req.limit, {});
  };

  // CloudSearch-like ranking "pro_and_popular desc": pro owners first, then the most popular
  const proAndPopular = (isPro, score) => (a, b) => (isPro(b) - isPro(a)) || (score(b) - score(a));
  const cloudSearch = (hits, start, size) => ({ status: { rid: 'local' },
    hits: { found: hits.length, start, hit: hits.slice(start, start + size).map(([id, fields]) => ({ id, fields })) } });

  // Vu-Me_cs_gateway (prod_profiles_cs_gateway): structured query of (prefix field='f' 'term') clauses, OR-ed.
  async function searchUsers(ev) {
    if (ev.action !== 'search') throw new BadRequest('unknown action ' + ev.action);
    const req = need(ev.request, 'request');
    const clauses = [...String(need(req.query, 'request.query')).matchAll(/\(prefix field='(\w+)' '((?:\\.|[^'\\])*)'\)/g)]
      .map(([, field, term]) => [field, term.replace(/\\(.)/g, '$1')]);
    if (!clauses.length) throw new BadRequest('unsupported query ' + req.query);
    const users = [...(await profiles()).values()]
      .filter((u) => clauses.some(([field, term]) => hasPrefix(u[field], term)))
      .sort(proAndPopular((u) => (u.isPro ? 1 : 0), (u) => u.followersCount || 0));
    // fields as CloudSearchUser reads them: lower-case names, but blockedUsers and isPro as they are
    return cloudSearch(users.map((u) => [u.identityId, Object.fromEntries(Object.entries(u)
      .map(([k, v]) => [k === 'blockedUsers' || k === 'isPro' ? k : k.toLowerCase(), v]))]), req.start || 0, req.size || 10);
  }

  // Vu-Me_cs_media_search: simple query "text | text*" over the fields of queryOptions, filterQuery media_type:'x'.
  async function searchMedias(ev) {
    if (ev.action !== 'search') throw new BadRequest('unknown action ' + ev.action);
    const caller = ev.caller_id;
    const req = need(ev.request, 'request');
    let fields = ['title', 'mediadescription', 'username'];
    if (req.queryOptions) {
      try { fields = JSON.parse(req.queryOptions).fields || fields; } catch (e) { throw new BadRequest('bad queryOptions'); }
    }
    const type = /media_type:'(\w+)'/.exec(req.filterQuery || '');
    const alternatives = String(need(req.query, 'request.query')).split('|').map((a) => a.trim().toLowerCase().split(/\s+/).filter(Boolean));
    const column = { title: 'title', username: 'username', videodescription: 'mediaDescription', depiction: 'mediaDescription',
      mediadescription: 'mediaDescription', category: 'category', subcategory: 'subcategory' };
    const matches = (m) => alternatives.some((terms) => terms.length && terms.every((t) => fields.some((f) =>
      words(m[column[f]]).some((w) => (t.endsWith('*') ? w.startsWith(t.slice(0, -1)) : w === t)))));
    const all = (!type || type[1] === 'video' ? await videos() : []).concat(!type || type[1] === 'photo' ? await photos() : []);
    const users = await profiles();
    const hits = all.filter(visible(caller)).filter((m) => m.ready !== false).filter(matches)
      .sort(proAndPopular((m) => ((users.get(m.identityId) || {}).isPro ? 1 : 0), (m) => (m.totalLikesCount || 0) + (m.totalViewsCount || 0)));
    const str = (v) => (v === undefined || v === null ? undefined : String(v));
    return cloudSearch(hits.map((m) => [m.id, { id: m.id, media_type: m.media_type, contenturl: m.contentUrl,
      datecreated: m.dateCreated == null ? undefined : String(Math.floor(m.dateCreated)), username: m.username,
      identityid: m.identityId, avatarname: m.avatarName, depiction: m.media_type === 'photo' ? m.mediaDescription : undefined,
      videodescription: m.media_type === 'video' ? m.mediaDescription : undefined, duration: str(m.duration),
      mediadescription: m.mediaDescription, type: m.type, title: m.title, totallikescount: str(m.totalLikesCount || 0),
      totalviewscount: str(m.totalViewsCount || 0), totalmessagescount: str(m.totalMessagesCount || 0),
      groups: m.groups === undefined ? undefined : isPublic(m) ? 'public' : groupsOf(m).join(',') }]), req.start || 0, req.size || 10);
  }

  // Vu-Me_get_user_followers_following: the ids following callerId (followers) or followed by him (following).
  async function followList(ev) {
    const who = need(ev.callerId, 'callerId');
    const type = need(ev.request, 'request').type;
    if (type === 'followers') return { result: { followers: (await query('prod_followers', 'followedId-followerId-index', 'followedId', who)).map((f) => f.followerId) } };
    if (type === 'following') return { result: { following: (await query('prod_followers', undefined, 'followerId', who)).map((f) => f.followedId) } };
    throw new BadRequest('unknown type ' + type);
  }

  // Vu-Me_get_user_favorites: the user's favorite videos then photos (the caller's own without a request),
  // those the caller may see, as Media models.
  async function favorites(ev) {
    const caller = need(ev.callerId, 'callerId');
    const who = (ev.request && ev.request.identityId) || caller;
    const v = await batchGet('prod_videos', 'id', (await query('prod_favorites', undefined, 'identityId', who)).map((f) => f.videoId));
    const p = await batchGet('prod_photos', 'id', (await query('prod_photo_favorites', undefined, 'identityId', who)).map((f) => f.photoId));
    const medias = v.map(tagged('video')).concat(p.map(tagged('photo'))).filter(visible(caller)).map(asModel);
    return { result: { found: medias.length, medias } };
  }

  // Vu-Me_delete_media: deletes each media record (video or photo) with its likes and favorites; result id -> deleted.
  async function deleteMedias(ev) {
    const result = {};
    for (const id of list(ev.media_ids, 'media_ids').map(String)) {
      result[id] = false;
      for (const [table, likes, likeIndex, favs, key] of [['prod_videos', 'prod_likes', 'videoId-identityId-index', 'prod_favorites', 'videoId'],
        ['prod_photos', 'prod_photo_likes', 'photoId-identityId-index', 'prod_photo_favorites', 'photoId']]) {
        const r = await dynamo('DeleteItem', { TableName: table, Key: { id: S(id) }, ReturnValues: 'ALL_OLD' });
        if (!r.Attributes) continue;
        result[id] = true;
        for (const like of await query(likes, likeIndex, key, id)) {
          await dynamo('DeleteItem', { TableName: likes, Key: { identityId: S(like.identityId), [key]: S(id) } });
        }
        for (const fav of (await scan(favs)).filter((f) => f[key] === id)) {
          await dynamo('DeleteItem', { TableName: favs, Key: { identityId: S(fav.identityId), [key]: S(id) } });
        }
      }
    }
    return { status: 'success', result };
  }

  // Vu-Me_get_user_profiles: profiles by identity ids, as User models, with their follower and following counts
  // from prod_followers.
  async function usersByIds(ev) {
    const ids = list(need(ev.request, 'request').identity_ids, 'request.identity_ids');
    const users = await batchGet('prod_profiles', 'identityId', ids);
    for (const u of users) {
      u.followersCount = (await query('prod_followers', 'followedId-followerId-index', 'followedId', u.identityId)).length;
      u.followedCount = (await query('prod_followers', undefined, 'followerId', u.identityId)).length;
    }
    return { result: { profiles: users } };
  }

  // Vu-Me_identity_qb: profiles by QuickBlox id (qbId-username-index), as a map qbId -> User.
  async function usersByQbIds(ev) {
    const result = {};
    for (const qbId of list(need(ev.request, 'request').qb_ids, 'request.qb_ids')) {
      const [user] = await query('prod_profiles', 'qbId-username-index', 'qbId', qbId);
      if (user) result[qbId] = user;
    }
    return { result };
  }

  // users-read-update: the caller's profile as a DDBUser (its Gson field names start with "_").
  async function usersRead(ev) {
    if (ev.httpMethod && ev.httpMethod !== 'GET') throw new BadRequest('unsupported httpMethod ' + ev.httpMethod);
    const user = await getItem('prod_profiles', { identityId: S(need(ev.callerId, 'callerId')) });
    return Object.keys(user).length ? { result: Object.fromEntries(Object.entries(user).map(([k, v]) => ['_' + k, v])) } : {};
  }

  // viewers-count: a video's viewersCount; action "increment"/"decrement" changes it first.
  async function viewersCount(ev) {
    const Key = { id: S(need(ev.videoId, 'videoId')) };
    const step = { increment: 1, decrement: -1 }[ev.action];
    if (step) {
      try {
        await dynamo('UpdateItem', { TableName: 'prod_videos', Key, UpdateExpression: 'ADD viewersCount :d',
          ConditionExpression: 'attribute_exists(id)', ExpressionAttributeValues: { ':d': { N: String(step) } } });
      } catch (e) { throw new BadRequest('no video ' + ev.videoId); }
    }
    const video = await getItem('prod_videos', Key);
    if (!video.id) throw new BadRequest('no video ' + ev.videoId);
    return { result: { viewersCount: video.viewersCount || 0 } };
  }

  // function name -> [qualifier of the deployed alias ('' for none), handler]
  const FUNCTIONS = {
    'Vu-Me_timeline': ['prod_timeline', timeline],
    timeline: ['', timeline],
    'Vu-Me_user_posts': ['prod_user_posts', userPosts],
    'photos-search': ['', mediaSearch(photos)],
    'videos-search': ['', mediaSearch(videos)],
    'Vu-Me_cs_gateway': ['prod_profiles_cs_gateway', searchUsers],
    'Vu-Me_cs_media_search': ['prod_cs_media_search', searchMedias],
    'Vu-Me_get_user_followers_following': ['prod_get_user_followers_following', followList],
    'Vu-Me_get_user_favorites': ['prod_get_user_favorites', favorites],
    'Vu-Me_delete_media': ['prod_delete_media', deleteMedias],
    'Vu-Me_get_user_profiles': ['prod_get_user_profiles', usersByIds],
    'Vu-Me_identity_qb': ['prod_identity_qb', usersByQbIds],
    'users-read-update': ['', usersRead],
    'viewers-count': ['', viewersCount],
  };

  return (req, res) => {
    const url = new URL(req.url, 'http://local');
    const m = /^\/2015-03-31\/functions\/([^/]+)\/invocations$/.exec(url.pathname);
    const name = m ? decodeURIComponent(m[1]).split(':').pop() : '';
    const qualifier = url.searchParams.get('Qualifier') || '';
    const fn = FUNCTIONS[name];
    const send = (status, body, headers) => {
      const data = JSON.stringify(body);
      res.writeHead(status, { 'Content-Type': 'application/json', 'Content-Length': Buffer.byteLength(data), ...headers });
      res.end(data);
    };
    if (req.method !== 'POST' || !fn || (qualifier && qualifier !== '$LATEST' && qualifier !== fn[0])) {
      return send(404, { Type: 'User', message: `Function not found: ${name}${qualifier ? ':' + qualifier : ''}` },
        { 'x-amzn-ErrorType': 'ResourceNotFoundException' });
    }
    let text = '';
    req.setEncoding('utf8');
    req.on('data', (c) => { text += c; });
    req.on('end', async () => {
      try {
        let event;
        try { event = JSON.parse(text || '{}'); } catch (e) { throw new BadRequest('request is not JSON'); }
        if (!event || typeof event !== 'object') throw new BadRequest('request is not an object');
        send(200, await fn[1](event), { 'X-Amz-Executed-Version': '$LATEST' });
      } catch (e) {
        send(200, { errorMessage: e.message, errorType: e instanceof BadRequest ? 'BadRequest' : 'Error', stackTrace: [] },
          { 'X-Amz-Function-Error': 'Unhandled', 'X-Amz-Executed-Version': '$LATEST' });
      }
    });
  };
}

module.exports = { createLambda };
