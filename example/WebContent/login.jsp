<form method="post">Login</form>
