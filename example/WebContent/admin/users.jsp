<p>Users</p>
