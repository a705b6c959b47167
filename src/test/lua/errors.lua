function fail(t)
  return t.missing.field
end
function ok(x) return x end
